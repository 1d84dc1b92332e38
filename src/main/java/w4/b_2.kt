package w4

/** A task queue, named [b]. */
class b_2(val b: String)
