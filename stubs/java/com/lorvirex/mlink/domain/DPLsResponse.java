// Stand-in for the deep-link SDK's DPLsResponse (com.lorvirex.mlink.domain): the deep-link rules the SDK
// caches, read by DplResponseCache through JsonUtil. The app reads none of its fields.
package com.lorvirex.mlink.domain;

public class DPLsResponse {
}
