package R1

/** A key; [g] holds its data. */
class a_2(val g: Data) {
    /** The key's data; [g] holds its secret bytes. */
    class Data(val g: Any)
}
