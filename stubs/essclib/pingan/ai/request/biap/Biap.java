/*
 * Stand-in for the social-security-card SDK's Biap: the SDK's page URLs, each the base URL given
 * to EsscSDK.init plus a path of its own.
 */
package essclib.pingan.ai.request.biap;

public class Biap {
    private static final Biap INSTANCE = new Biap();
    private String baseUrl = "";

    public static Biap getInstance() {
        return INSTANCE;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getMainUrl() {
        return baseUrl + "/essc/main";
    }

    public String getPwdValidate() {
        return baseUrl + "/essc/pwdValidate";
    }

    public String getSmsValidate() {
        return baseUrl + "/essc/smsValidate";
    }

    public String getFaceValidate() {
        return baseUrl + "/essc/faceValidate";
    }

    public String getQrCode() {
        return baseUrl + "/essc/qrCode";
    }

    public String getPayCode() {
        return baseUrl + "/essc/payCode";
    }

    public String getWorkerValidate() {
        return baseUrl + "/essc/workerValidate";
    }
}
