/* Stand-in for the hybrid-app engine's CallbackInfo: a result on its way to the page. */
package com.pelronor.hybird.md.engine.entity;

public class CallbackInfo {
    public String callbackId;
    public String data;
    public String error;
}
