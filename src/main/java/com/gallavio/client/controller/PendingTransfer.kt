package com.gallavio.client.controller

/** A transfer waiting in a transfer queue. */
typealias PendingTransfer = com.gallavio.transfer.TransferRequest
