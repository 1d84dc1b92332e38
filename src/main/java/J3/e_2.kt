package J3

/** Image-picker options; [c] is the count asked for, null when none is asked. */
class e_2 {
    var c: Long? = null
}
