package in.bravebex.social.model;

import java.util.List;

/**
 * Holds start and end times and the resources inside that span; resources stays null until set.
 */
public class TimelineIntervalItem {
	private int startTime;

	private int endTime;
	private List<ResourceItem> resources;

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setResources(List<ResourceItem> resources) {
		this.resources = resources;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public List<ResourceItem> getResources() {
		return resources;
	}
	
}
