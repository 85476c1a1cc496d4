/*
 * Holds the options a page passes as JSON to the SDK module: card holder data sent to get a sign,
 * a ready sign, colors for the SDK screen and three int selectors. Gson fills it from the param
 * string, so JSON keys must match the field names, and fields left out keep the defaults declared
 * here.
 */
package com.pelronor.hybird.module.mdescc;

public class CardMsg {
    //社会保障号
    private String cardNum;
    //姓名
    private String cardName;
    //区域
    private String cardArea;
    //流水号
    private String signSeq;
    //电话号
    private String phoneNum;
    //历史标志位
    private String historyFlag;
    /**
     * Sent to SignUtil.sign together with the other card fields when a sign is requested.
     */
    private String signNo;
    //标题栏颜色
    private String titleColor = "#666F78";
    //标题文字颜色
    private String textColor = "#ffffffff";
    //状态栏是否亮色
    private boolean isBright = true;
    //返回图标颜色
    private String backColor = "";
    //是否支持单独返回键
    private boolean isBackSupport = true;
    /**
     * A ready query string; the open methods append it after "?" to the entry URL without
     * requesting a new one.
     */
    private String sign;
    /**
     * Chooses the entry URL in openSceneSDK. Values 0 to 6 map to a Biap URL; any other value
     * opens the main URL, as 0 does.
     */
    private int sceneType = 0;
    /**
     * Chooses the openSDK path: 0 opens Biap's main URL with sign, 1 sets that URL as ENTRYURL and
     * needs a non-empty sign, and any other value starts nothing.
     */
    private int sdkType = 0;
    /**
     * Chooses the SDK base address and sign URL in initENV; only 1 to 4 configure the SDK, so the
     * default 0 only logs.
     */
    private int envType = 0;

    /**
     * Gson maps this from the JSON key isBright, the field name; initENV passes it along with the
     * title color.
     */
    public boolean isBright() {
        return isBright;
    }

    public void setBright(boolean bright) {
        isBright = bright;
    }

    /**
     * Empty by default, which leaves the back icon color unset.
     */
    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getSdkType() {
        return sdkType;
    }

    public boolean isBackSupport() {
        return isBackSupport;
    }

    public void setBackSupport(boolean backSupport) {
        isBackSupport = backSupport;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public int getEnvType() {
        return envType;
    }

    public void setEnvType(int envType) {
        this.envType = envType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardArea() {
        return cardArea;
    }

    public void setCardArea(String cardArea) {
        this.cardArea = cardArea;
    }

    public String getSignSeq() {
        return signSeq;
    }

    public void setSignSeq(String signSeq) {
        this.signSeq = signSeq;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getHistoryFlag() {
        return historyFlag;
    }

    public void setHistoryFlag(String historyFlag) {
        this.historyFlag = historyFlag;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
