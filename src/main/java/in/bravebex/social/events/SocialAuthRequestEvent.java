package in.bravebex.social.events;

/**
 * Asks for the user to be signed in; the answer is a SocialAuthEvent.
 */
public class SocialAuthRequestEvent {
}
