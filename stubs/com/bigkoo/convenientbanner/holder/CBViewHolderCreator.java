// Stand-in for Bigkoo ConvenientBanner's CBViewHolderCreator (not served here): makes a Holder for each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
	Holder createHolder();
}
