package app.effects

/**
 * Per channel of a waypoint track: true eases it with smoothstep, false interpolates it linearly.
 */
class Smoothing(val position: Boolean, val scale: Boolean = position, val rotation: Boolean = position)
