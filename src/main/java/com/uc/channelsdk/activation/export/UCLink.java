/*
 * Carries what was parsed from an invoking link or a server match: the source package and channel,
 * an Action with named string parameters, back-button details and display flags. linkSource tells
 * the two origins apart, and the display flags start as false.
 */
package com.uc.channelsdk.activation.export;

import java.util.HashMap;

public class UCLink {
    /**
     * Allowed values for linkSource; the constructor starts every link at
     * SOURCE_THIRD_PARTY_INVOKE, and only setLinkSource changes it.
     */
    public static final int SOURCE_THIRD_PARTY_INVOKE = 0;
    public static final int SOURCE_SERVER_MATCH_RESULT = 1;
    private String srcPackageName;
    private String srcChannel;
    private Action action;
    private int linkSource;
    private boolean showBack;
    private String backDescription;
    private String backPage;
    private String biz;
    private boolean showLogo;
    private boolean showGuide;
    private boolean showMainWindow;

    public UCLink() {
        linkSource = SOURCE_THIRD_PARTY_INVOKE;
        showLogo = false;
        showGuide = false;
        showMainWindow = false;
    }

    public String getSrcPackageName() {
        return srcPackageName;
    }

    public String getSrcChannel() {
        return srcChannel;
    }

    public Action getAction() {
        return action;
    }

    public int getLinkSource() {
        return linkSource;
    }

    public String getBiz() {
        return biz;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public void setLinkSource(int linkSource) {
        this.linkSource = linkSource;
    }

    public void setSrcPackageName(String srcPackageName) {
        this.srcPackageName = srcPackageName;
    }

    public void setSrcChannel(String srcChannel) {
        this.srcChannel = srcChannel;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public String getBackDescription() {
        return backDescription;
    }

    public void setBackDescription(String backDescription) {
        this.backDescription = backDescription;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public String getBackPage() {
        return backPage;
    }

    public void setBackPage(String backPage) {
        this.backPage = backPage;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public boolean isShowGuide() {
        return showGuide;
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }

    public boolean isShowMainWindow() {
        return showMainWindow;
    }

    public void setShowMainWindow(boolean showMainWindow) {
        this.showMainWindow = showMainWindow;
    }

    /**
     * Prints only the source package and channel; the action and flags are left out, so two logged
     * links can look alike while differing elsewhere.
     */
    @Override
    public String toString() {
        return "UCLink{" +
                "srcPackageName='" + srcPackageName + '\'' +
                ", srcChannel='" + srcChannel + '\'' +
                '}';
    }

    /**
     * An action name plus a string map of parameters; the map is created empty in the constructor,
     * so the parameter calls never meet a null map.
     */
    public final static class Action {
        private String actionName;
        private HashMap<String, String> parameters;

        public Action() {
            parameters = new HashMap<>();
        }

        public final String getActionName() {
            return actionName;
        }

        public final void setActionName(String actionName) {
            this.actionName = actionName;
        }

        /**
         * An existing key is overwritten, so only the last value set is kept; for example, setting
         * "id" to "1" and then "2" leaves "2".
         */
        public final void setParameter(String k, String v) {
            parameters.put(k, v);
        }

        /**
         * Returns null for a key that was never set.
         */
        public final String getParameterValue(String k) {
            return parameters.get(k);
        }
    }
}
