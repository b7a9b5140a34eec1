/*
 * Holds a login's user id and password and checks them through the Validatable framework. validate
 * chains two Validator predicates, each paired with a BrokenRule, and hands the collected broken
 * rules to AddBrokenRules.
 */
package com.solrelor.msdk.member.models;

import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.framework.validate.BrokenRule;
import com.solrelor.msdk.framework.validate.Predicate;
import com.solrelor.msdk.framework.validate.Validatable;
import com.solrelor.msdk.framework.validate.Validator;

import java.util.regex.Pattern;

public class LoginModel extends Validatable
{
	/**
	 * A letter first, then 5 to 31 word characters, so 6 to 32 characters in total. For example,
	 * a12345 matches but 1abcde does not.
	 */
	protected final static Pattern AccountPattern = Pattern.compile("^[a-zA-Z]{1}[\\w]{5,31}$");

	/**
	 * Eleven digits starting with 1, where the second digit is one of 3, 4, 5 or 8.
	 */
	protected final static Pattern PhonePattern = Pattern.compile("^1[3458]{1}\\d{9}$");
	private String userid;
	private String passwrod;

	public LoginModel(String userId, String password)
	{
		this.userid = userId;
		this.passwrod = password;
	}

	public String getUserId()
	{
		return this.userid;
	}

	public String getPasswrod()
	{
		return this.passwrod;
	}

	@Override
	protected void validate()
	{
		// Both checks test only for emptiness, keyed UserId and Password, and each carries the
		// message shown to the user.
		Validator<LoginModel> validator = new Validator<LoginModel>(this).
				validate(new Predicate<LoginModel>()
				{
					@Override
					public Boolean onPredicate(LoginModel obj)
					{
						return StringUtils.isNotEmpty(obj.getUserId());
					}
				}, new BrokenRule("UserId", "请正确填写手机号或用户名")).
				validate(new Predicate<LoginModel>()
				{
					@Override
					public Boolean onPredicate(LoginModel obj)
					{
						return StringUtils.isNotEmpty(obj.getPasswrod());
					}
				}, new BrokenRule("Password", "请输入密码"));

		AddBrokenRules(validator.getBrokenRules());
	}
}
