/* Stands in for the native securityenv library: it only loads, leaving SecurityEnv.status at 0 (default). */
