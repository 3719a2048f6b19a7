package com.mivorio.dev283381.app341670;

/** Contains metadata obtained from a stream source */
final class StreamMetadata {

	/** The name of the station playing the stream */
	String stationName;

	/** The title of the track currently playing */
	String streamTitle;

	/** Constructor */
	StreamMetadata() {
		// Empty defaults mean listeners get empty strings, not null, for missing values.
		stationName = "";
		streamTitle = "";
	}
}
