package com.telvilia.ads.view.rating

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import kotlin.math.roundToInt

/** Five stars for the average rating and the count beside them; hidden when there is no rating. */
class StarRating @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    fun setStarRatingAutoVisible(ratingCount: Int?, ratingAverage: Double?) {
        // A null or non-positive count or average hides the view.
        if (ratingCount == null || ratingCount <= 0 || ratingAverage == null || ratingAverage <= 0) {
            visibility = GONE
            return
        }
        // Half rounds up: 3.5 gives 4 filled stars and 4.4 gives 4. Averages above 5 are capped,
        // for example "★★★★☆ (12)".
        val stars = ratingAverage.roundToInt().coerceIn(0, 5)
        text = "★".repeat(stars) + "☆".repeat(5 - stars) + " ($ratingCount)"
        visibility = VISIBLE
    }
}
