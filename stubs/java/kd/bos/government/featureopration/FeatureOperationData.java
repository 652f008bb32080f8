// Stand-in for the platform class kd.bos.government.featureopration.FeatureOperationData: one feature-usage
// event, a feature code and its value.
package kd.bos.government.featureopration;

public class FeatureOperationData {
    final String featureCode;
    final String value;

    public FeatureOperationData(String featureCode, String value) {
        this.featureCode = featureCode;
        this.value = value;
    }
}
