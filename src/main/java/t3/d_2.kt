package t3

/** HEIF metadata: f and g are the decoded width and height, a, b and c what readHeifRotation stores. */
class d_2 {
    var a = 0
    var b = 0
    var c = 0
    var f = 0
    var g = 0
}
