/* Stand-in for the social-security-card SDK's ESSCCallBack: the SDK's answer to the app. */
package hc.mhis.paic.com.essclibrary.listener;

public interface ESSCCallBack {
    void onESSCResult(String response);
}
