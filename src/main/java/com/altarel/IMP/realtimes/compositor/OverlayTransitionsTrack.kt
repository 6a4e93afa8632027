package com.altarel.IMP.realtimes.compositor

import com.altarel.IMP.realtimes.RealTimesTransition
import kotlin.math.min

class OverlayTransitionsTrack(transitionOverlaySections: List<TransitionOverlaySection>) {


    var transition: RealTimesTransition = RealTimesTransition.BLEND
        private set


    private val sections = transitionOverlaySections.toMutableList()


    companion object {
        @JvmStatic
        fun fromComposition(vct: CompositionTrack): OverlayTransitionsTrack {
            val sections = vct.sections.map { it as CompositionTrackSection }

            // The first active transition gets no overlay section, and indexes restart at zero.
            // Its transition type still becomes the track's transition below.
            val transitionSections = sections
                .filter { it.transition.isActive() }
                .drop(1)
                .mapIndexed { i, section -> TransitionOverlaySection(i, section.start, section.end) }
                .toList()

            // Check for overlaps and resolve them

            val track = OverlayTransitionsTrack(transitionSections)

            // Caps each transition at 3000 ms before neighbours shrink it further.
            track.resolveOverlaps(3000)

            track.transition = sections.firstOrNull { it.transition.isActive() }?.transition
                ?: RealTimesTransition.BLEND

            return track
        }

    }


    override fun toString(): String {
        return " Overlay transitions (${sections.size}): ${sections.joinToString { it.toString() }}"
    }


    /**
     * Both bounds are exclusive, so a time exactly at start or end matches nothing. If sections
     * overlap, the first in list order wins.
     */
    fun sectionAt(ms: Long): TransitionOverlaySection? {
        for (section in sections) {
            if (section.start < ms && section.end > ms)
                return section
        }

        return null
    }


    //
    // Centers a transition on each section position, limited by the transition time and by the
    // distance to the previous and next sections. The last section gets no transition.
    //
    fun resolveOverlaps(transitionTimeMs: Int) {
        if (sections.size == 0) {
            return
        }

        val len = sections.size - 1
        val updatedSections = ArrayList<TransitionOverlaySection>(sections.size)
        var lastTrackSectionEndPosition = 0

        for (i in 0 until len) {

            val curSection = sections[i]
            val nextSection = sections[i + 1]

            // Limit the transition by the transition time and by the distance to the previous and next sections,
            // then give half of it to each side of the current section position
            val timeFromPrevious = curSection.position - lastTrackSectionEndPosition
            val timeToNext = nextSection.position - curSection.position
            // For example, positions 1000, 2500 and 9000 with a 3000 ms limit give min(3000, 1000,
            // 1500) = 1000, spanning 500..1500, then min(3000, 1500, 6500) = 1500, spanning
            // 1750..3250.
            val transitionMs = min(transitionTimeMs, min(timeFromPrevious, timeToNext))
            // Integer division drops an odd millisecond, so 1001 gives 500 on each side.
            val transitionHalfMs = transitionMs / 2
            val overlapStartMs = curSection.position - transitionHalfMs
            val overlapEndMs = curSection.position + transitionHalfMs

            val updatedSection = TransitionOverlaySection(i, overlapStartMs, overlapEndMs)
            updatedSections.add(updatedSection)

            lastTrackSectionEndPosition = curSection.position
        }

        // Replaced in place. A single input section leaves the list empty.
        sections.clear()
        sections.addAll(updatedSections)
    }
}
