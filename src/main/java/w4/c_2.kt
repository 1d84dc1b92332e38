package w4

import java.util.logging.Logger

/** The task runner; [i] is the logger that task events go to. */
object c_2 {
    @JvmField
    val i: Logger = Logger.getLogger(c_2::class.java.name)
}
