package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's my-location record (point, accuracy and direction): the stand-in map
 * draws no my-location layer, so its builder keeps nothing.
 */
public class MyLocationData {

	public static class Builder {

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
