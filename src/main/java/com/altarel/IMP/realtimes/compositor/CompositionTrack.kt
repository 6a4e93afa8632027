package com.altarel.IMP.realtimes.compositor

import com.altarel.IMP.realtimes.RealTimesTransition

/**
 * A montage's pictures in play order, each a section of the timeline in milliseconds.
 */
class CompositionTrack(val sections: List<CompositionTrackSection>)

/**
 * One picture from start to end, entered through transition.
 */
class CompositionTrackSection(val transition: RealTimesTransition, val start: Int, val end: Int)
