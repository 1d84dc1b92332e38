package G2

/** The value that AppHelper.accept takes. */
interface D_2
