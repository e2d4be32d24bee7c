/* Stand-in for the downloaded codec library libffmpeg.so: an empty shared library that System.load can really load. */
