package com.vallenex.m11.client.sdk.storage
