package d0

/** The operation that AppHelper's constructor takes. */
interface V_2
