package app.user

object CurrentUserResultMapper : (UserClient.Result) -> UserRepository.UserResult {
    override fun invoke(clientResult: UserClient.Result): UserRepository.UserResult =
        when (clientResult) {
            is UserClient.Result.Success -> {
                // A missing document arrives as Success(null) and becomes Failure, same as a failed
                // read.
                when (val user = clientResult.user) {
                    null -> UserRepository.UserResult.Failure
                    else -> UserRepository.UserResult.Success(user)
                }
            }

            UserClient.Result.Failure -> UserRepository.UserResult.Failure
        }
}
