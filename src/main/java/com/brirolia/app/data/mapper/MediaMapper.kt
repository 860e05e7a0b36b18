/*
 * Turns dynamic media entities into models by picking a type from the entity's type string and
 * mapping any attached images and video. Other mappers also call the image and video conversions
 * directly.
 */
package com.brirolia.app.data.mapper

import com.brirolia.app.data.entity.DynamicMediaEntity
import com.brirolia.app.data.entity.ImageMediaEntity
import com.brirolia.app.data.entity.VideoMediaEntity
import com.brirolia.app.data.model.DynamicMedia
import com.brirolia.app.data.model.ImageMedia
import com.brirolia.app.data.model.VideoMedia

object MediaMapper {

    fun transform(entity: DynamicMediaEntity): DynamicMedia {
        // The match is exact and case-sensitive. For example, "images" gives IMAGE, while "image"
        // or "Video" fall to UNKNOWN instead of failing.
        val type = when (entity.type) {
            "text" -> DynamicMedia.Type.TEXT
            "title" -> DynamicMedia.Type.TITLE
            "video" -> DynamicMedia.Type.VIDEO
            "images" -> DynamicMedia.Type.IMAGE
            else -> DynamicMedia.Type.UNKNOWN
        }
        // Text, images and video are carried over whatever the type, so a TEXT item still holds a
        // video if the entity had one.
        return DynamicMedia(
                type,
                entity.text,
                entity.images?.let { transformImages(it) },
                entity.video?.let { transformVideo(it) }
        )
    }

    fun transform(entities: List<DynamicMediaEntity>): List<DynamicMedia> =
            entities.map { transform(it) }

    fun transformImage(entity: ImageMediaEntity): ImageMedia =
            ImageMedia(
                    entity.id,
                    entity.url,
                    entity.caption,
                    entity.credentials,
                    entity.audioFile
            )

    /**
     * This is named apart from transform(List) because both list overloads would clash on the JVM
     * after erasure.
     */
    fun transformImages(entities: List<ImageMediaEntity>): List<ImageMedia> =
            entities.map { transformImage(it) }

    fun transformVideo(entity: VideoMediaEntity): VideoMedia =
            VideoMedia(
                    entity.url,
                    entity.imagePreview
            )

}
