/* Stand-in for libiconv (ScanFragment and ScannFragment load it in static blocks): an empty library; nothing in the app calls into it. */
