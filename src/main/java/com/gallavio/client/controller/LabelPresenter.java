package com.gallavio.client.controller;

/** The presenter of a label screen. */
public class LabelPresenter {
}
