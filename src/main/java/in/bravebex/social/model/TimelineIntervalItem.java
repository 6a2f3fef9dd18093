package in.bravebex.social.model;

import java.util.List;

/**
 * Holds start and end times and the resources inside that span; resources stays null until set.
 */
public class TimelineIntervalItem {
	private int startTime;

	private int endTime;
	private List<ResourceItem> resources;
	/**
	 * The interval's place on the timeline: its start time over the interval length.
	 */
	private int index;
	private int count;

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

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * How many comments fall in the interval; may be more than the resources it holds.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<ResourceItem> getResources() {
		return resources;
	}
	
}
