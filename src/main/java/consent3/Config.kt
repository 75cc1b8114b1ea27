package consent3

import consent.secondlayer.SecondLayerSettings

/**
 * What the second layer opens with.
 */
class Config(val secondLayerSettings: SecondLayerSettings)
