/*
 * Maps an empty REST controller to /gzt; it declares no endpoints.
 */
package com.garralin.ns.govt.controller;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "工作台")
@RestController
@RequestMapping("/gzt")
public class GztController {
}
