package initialization

internal object UpgradeFailed : UpgradeResult()
