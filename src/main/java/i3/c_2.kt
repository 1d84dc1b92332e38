package i3

/** Audio encoder settings: bitrate, sample rate and channel count. */
class c_2 {
    var b = 0
    var c = 0
    var d = 0
}
