package logo

enum class LogoPosition { LEFT, CENTER, RIGHT }
