package w4

/** A task, named [a]. */
class a_2(val a: String)
