package R1

/** A primitive built from a key; createPrimitive returns one. */
interface c_2
