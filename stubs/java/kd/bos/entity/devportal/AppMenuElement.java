// Stand-in for the platform class kd.bos.entity.devportal.AppMenuElement: an app menu and the form it opens.
package kd.bos.entity.devportal;

public class AppMenuElement {
    private final String formNumber;

    public AppMenuElement(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getFormNumber() {
        return formNumber;
    }
}
