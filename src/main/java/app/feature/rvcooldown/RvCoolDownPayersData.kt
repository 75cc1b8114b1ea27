package app.feature.rvcooldown

/**
 * The payer-prediction model's scores (-1.0: none yet) and the tracking draw (-1: not drawn).
 */
class RvCoolDownPayersData {
    var dsModelFirstPayerPrediction: Double = -1.0
    var dsModelCurrentPayerPrediction: Double = -1.0
    var rvCoolDownPayersTrackingFlag: Int = -1
    var rvCoolDownPayersTrackingFraction: Double = 0.0
}
