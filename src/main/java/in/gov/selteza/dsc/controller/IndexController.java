package in.gov.selteza.dsc.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Controller class serving the Home Page
 */
@Controller
public class IndexController {

	/**
	 * Method returning the Home Page view
	 * 
	 * @return String
	 */
	@RequestMapping("/")
	public String index() {
		// View name resolved by the view resolver, not a response body.
		return "DscSignerServiceTest";
	}
}
