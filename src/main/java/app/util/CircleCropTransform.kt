/*
 * Picasso transformation that center-crops a bitmap to a square and draws it as an anti-aliased
 * circle on a new bitmap. The source and intermediate bitmaps are recycled, so only the returned
 * bitmap survives.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class CircleCropTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = source.width.coerceAtMost(source.height)
        val cropped = Bitmap.createBitmap(source,
                (source.width - size) / 2,
                (source.height - size) / 2,
                size, size)

        // createBitmap may return the source itself; that bitmap is then recycled once, below, as
        // cropped.
        if (cropped != source) {
            source.recycle()
        }

        val output = Bitmap.createBitmap(size, size, cropped.config)

        val canvas = Canvas(output)
        val shader = BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val paint = Paint().apply {
            this.shader = shader
            isAntiAlias = true
        }

        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)

        cropped.recycle()

        return output
    }

    override fun key(): String = "circle"
}
