package talvorix.apng.exceptions

/** Thrown when bytes are not a well-formed PNG. */
class NotPngException : Exception()
