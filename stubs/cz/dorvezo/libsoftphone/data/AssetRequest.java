/*
 * Stand-in for the softphone SDK's AssetRequest (outside code): how to fetch an asset, here only
 * its light variant.
 */
package cz.dorvezo.libsoftphone.data;

public class AssetRequest {

	public abstract static class RequestType {
	}

	public static class UrlAssetRequest extends RequestType {
		private final String mUrl;

		public UrlAssetRequest(String url) {
			mUrl = url;
		}

		public String get_url() {
			return mUrl;
		}
	}

	private final RequestType mLight;

	public AssetRequest(RequestType light) {
		mLight = light;
	}

	public RequestType get_light() {
		return mLight;
	}
}
