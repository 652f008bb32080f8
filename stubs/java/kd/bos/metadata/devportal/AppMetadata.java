// Stand-in for the platform class kd.bos.metadata.devportal.AppMetadata: an app's main form and menus.
package kd.bos.metadata.devportal;

import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {
    private final AppElement appElement;
    private final List<AppMenuElement> appMenus;

    public AppMetadata(String mainFormNumber, List<AppMenuElement> appMenus) {
        this.appElement = new AppElement(mainFormNumber);
        this.appMenus = appMenus;
    }

    public AppElement getAppElement() {
        return appElement;
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    public static class AppElement {
        private final String mainFormNumber;

        public AppElement(String mainFormNumber) {
            this.mainFormNumber = mainFormNumber;
        }

        public String getMainFormNumber() {
            return mainFormNumber;
        }
    }
}
