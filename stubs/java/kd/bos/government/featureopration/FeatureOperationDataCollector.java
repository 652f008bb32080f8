// Stand-in for the platform class kd.bos.government.featureopration.FeatureOperationDataCollector: reports
// feature-usage events.
package kd.bos.government.featureopration;

public interface FeatureOperationDataCollector {
    void record(FeatureOperationData data);
}
