// Stand-in for the Audience Network SDK, which no registry here serves: an ad, as its listener sees it.
package com.facebook.ads;

public interface Ad {
}
