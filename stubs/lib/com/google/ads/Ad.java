/*
 * Stand-in for the old Google ad SDK, which no registry here serves. Ad networks are not rebuilt
 * here: every request is answered "no ad" through its listener, so the ad container stays hidden.
 */
package com.google.ads;

/** What a listener is told about: the view that made the request. */
public interface Ad {
}
