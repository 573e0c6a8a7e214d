/*
 * Copies a collection's elements into an array by walking its iterator rather than trusting size,
 * growing the array by half when more elements arrive and trimming it when fewer do. The second
 * form fills the caller's array when it fits, otherwise a new one of its component type.
 */
package app.collections

private val EMPTY: Array<Any?> = arrayOf<Any?>()

fun Collection<*>.toArray():Array<Any?> {
    val size = size
    val iter = if (size == 0) null else iterator()
    if (iter == null || !iter.hasNext()) {
        return EMPTY
    }
    var result = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        result[index++] = iter.next()
        if (index >= result.size) {
            if (!iter.hasNext()) return result

            // Grows by half, rounded down: index 4 gives 13 ushr 1 = 6; on overflow it falls back
            // to the largest allowed size.
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()

                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iter.hasNext()) {
            // The iterator gave fewer elements than size reported, so trim to the count read.
            return result.copyOf(index)
        }
    }
}

fun Collection<*>.toArray(target:Array<Any?>):Array<Any?> {
    var array = target
    val size = size
    val iter = if (size == 0) null else iterator()
    if (iter == null || !iter.hasNext()) {
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }

    // Reuse the given array when it is large enough, else allocate one of the same component type
    @Suppress("UNCHECKED_CAST")
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var index = 0
    while (true) {
        result[index++] = iter.next()
        if (index >= result.size) {
            if (!iter.hasNext()) {
                array = result
                break
            }

            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()

                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        }
        else if (!iter.hasNext()) {
            if (result == array) {
                // the given array was larger than needed: mark the end with null
                array[index] = null
            }
            else {
                // A new or grown array is trimmed to the elements read and returned instead of the
                // caller's.
                array = result.copyOf(index)
            }
            break
        }
    }
    return array
}
