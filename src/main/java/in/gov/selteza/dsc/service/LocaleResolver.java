package in.gov.selteza.dsc.service;

import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

/**
 * @Purpose: Resolves the locale of a request from its Accept-Language header, falling back to
 *           the default locale when the header is missing.
 *
 */
public class LocaleResolver extends AcceptHeaderLocaleResolver {
}
