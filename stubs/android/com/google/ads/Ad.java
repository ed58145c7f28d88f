// Stand-in for the old AdMob SDK (not served by any registry here; ad services are not rebuilt).
package com.google.ads;

/** An ad that a listener is told about. */
public interface Ad {
}
