package in.bravebex.youtube;

public final class BuildConfig {
}
