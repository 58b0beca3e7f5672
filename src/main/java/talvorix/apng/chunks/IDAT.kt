package talvorix.apng.chunks

/**
 * The image data of one frame: the data bytes of each IDAT chunk, in order.
 */
class IDAT {
    val data: MutableList<ByteArray> = ArrayList()
}
