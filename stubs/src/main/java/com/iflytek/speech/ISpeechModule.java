// Stand-in for the speech SDK's ISpeechModule (a plain stand-in for the speech SDK's internals).
package com.iflytek.speech;

/** A local speech module that may or may not be usable. */
public interface ISpeechModule {
    boolean isAvailable();
}
