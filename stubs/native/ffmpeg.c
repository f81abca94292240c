/* Stands in for the native ffmpeg libraries: empty, as ffmpegcmd hands the work to Debian's ffmpeg program. */
