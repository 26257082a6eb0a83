package com.belveren.kidsclocklearning

/**
 * One of the developer's other apps: image is a drawable name when isLocalImage, else an icon URL.
 */
class MoreApplication(val name: String, val image: String, val isLocalImage: Boolean)
