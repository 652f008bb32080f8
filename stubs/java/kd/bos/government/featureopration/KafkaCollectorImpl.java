// Stand-in for the platform class kd.bos.government.featureopration.KafkaCollectorImpl: there is no message
// queue here, so each event is written to the log.
package kd.bos.government.featureopration;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class KafkaCollectorImpl implements FeatureOperationDataCollector {
    private static final Log LOG = LogFactory.getLog(KafkaCollectorImpl.class);

    @Override
    public void record(FeatureOperationData data) {
        LOG.info("feature operation {}: {}", data.featureCode, data.value);
    }
}
