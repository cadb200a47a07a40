package com.telvilia.ads.network.api

/** Marker for the library's repositories. */
interface BaseRepository
