package zentemex.ad.sdk.android;

/**
 * Posted by AdProxy to the main thread once its AdContainer holds the ad's views: hands the ad,
 * with that container, to its view.
 */
class AdProxy$Viewadd implements Runnable {
	private AdContainer adcontainer;
	private AdProxy adproxy;

	AdProxy$Viewadd(AdContainer adcontainer, AdProxy adproxy) {
		this.adcontainer = adcontainer;
		this.adproxy = adproxy;
	}

	@Override
	public void run() {
		adproxy.setAdContainer(adcontainer);
		AdProxy.dispatch(adproxy);
	}
}
